/*
 * Assembles a ProjectConfig from a media path, a list of cut items, a playback speed and optional
 * audio clips. The static helpers drive a Builder whose methods fill two lazily created holders:
 * an EffectsConfig that receives the cut list, and a SourceConfig that receives the speed ratio
 * and the audio clip list. build wraps both in a new ProjectConfig and creates an empty holder for
 * any the caller never touched, so builder calls may come in any order before build.
 */
package com.mm.mediasdk.edit;

import com.talvetra.moment.mediautils.config.ClipItem;
import com.talvetra.moment.mediautils.config.CutItem;
import com.talvetra.moment.mediautils.config.EffectsConfig;
import com.talvetra.moment.mediautils.config.ProjectConfig;
import com.talvetra.moment.mediautils.config.SourceConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Composer
{
  public static final ProjectConfig compose(String path, float speed, List<CutItem> items)
  {
    return newBuilder(path).addInputs(items).setSpeed(speed, true).build();
  }

  public static final ProjectConfig composeWithAudio(String path, float speed, String audioPath, float audioSpeed, int startTime, int endTime, List<CutItem> items)
  {
    return newBuilder(path).setSpeed(speed, true)
      .addInputs(items)
      .addAudio(audioPath, audioSpeed, startTime, endTime, true).build();
  }

  public static final Builder newBuilder(String path) {
    return new Builder(path);
  }

  public static final class Builder
  {
    private String path;
    private List<CutItem> inputs;
    private List<ClipItem> audioClips;
    private EffectsConfig source;
    private SourceConfig config;
    private SourceConfig.RatioConfig speedConfig;

    public Builder(String path)
    {
      this.path = path;
    }

    public final Builder addInputs(Collection<CutItem> items) {
      if (items != null) {
        // The list is created and handed to setCuts once, before the first items are added; later
        // calls only append to that same list.
        if (inputs == null) {
          inputs = new ArrayList<>();
          if (source == null) {
            source = new EffectsConfig();
          }
          source.setCuts(inputs);
        }
        inputs.addAll(items);
      }
      return this;
    }


    public final Builder setSpeed(float speed, boolean flag)
    {
      // setSpeed and addAudioClip share one SourceConfig, created by whichever runs first;
      // repeated setSpeed calls overwrite the ratio and cycle flag on the same RatioConfig.
      if (speedConfig == null) {
        speedConfig = new SourceConfig.RatioConfig();
        if (config == null) {
          config = new SourceConfig();
        }
        config.setSource(speedConfig);
      }
      speedConfig.setCycle(flag);
      speedConfig.setRatio(speed);
      return this;
    }


    public final Builder addAudio(String srcPath, float speed, int startTime, int endTime, boolean flag)
    {
      ClipItem audioItem = new ClipItem();
      audioItem.setPath(srcPath);
      audioItem.setSpeed(speed);
      audioItem.setStartTime(startTime);
      audioItem.setEndTime(endTime);
      audioItem.setCycle(flag);

      return addAudioClip(audioItem);
    }

    public final Builder addAudioClip(ClipItem item)
    {
      // Each call appends one clip, so calling addAudio twice leaves two entries in the list given
      // to setBg.
      if (audioClips == null) {
        audioClips = new ArrayList<>();
        if (config == null) {
          config = new SourceConfig();
        }
        config.setBg(audioClips);
      }
      audioClips.add(item);
      return this;
    }

    public final ProjectConfig build() {
      ProjectConfig config1 = new ProjectConfig();
      config1.setMedia(path);

      if (source == null) {
        source = new EffectsConfig();
      }
      config1.setEffects(source);

      if (config == null) {
        config = new SourceConfig();
      }
      config1.setAudio(config);
      return config1;
    }
  }
}
